// Stand-in for the Oneway SDK 2.3.4 (mobi.oneway.export): only the members this project calls.
package mobi.oneway.export.enums;

public enum OnewaySdkError {
    SHOW_ERROR, LOAD_ERROR
}
