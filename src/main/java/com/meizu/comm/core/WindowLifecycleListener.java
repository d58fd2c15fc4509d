/*
 * Package-private subtype of WindowAttachListener that adds no methods of its own.
 */
package com.meizu.comm.core;

interface WindowLifecycleListener extends WindowAttachListener {
}
