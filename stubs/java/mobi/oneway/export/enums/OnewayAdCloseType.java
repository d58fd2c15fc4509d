// Stand-in for the Oneway SDK 2.3.4 (mobi.oneway.export): only the members this project calls.
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    ERROR, SKIPPED, COMPLETED
}
