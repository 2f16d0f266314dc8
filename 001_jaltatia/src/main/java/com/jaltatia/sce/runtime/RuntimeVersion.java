package com.jaltatia.sce.runtime;

/**
 * The scert version
 */
public class RuntimeVersion {

    /**
     * A array of patch description strings
     */
    private static final String[] PATCH_INFO = new String[0];
    /**
     * A string that describes the current version. Each field is a zero padded 2 digit field.
     */
    private static final String CURRENT_VERSION = "07.23.08.03" ;

    /**
     * Returns the current version as a string
     *
     * @return the version of this scert
     */
    public static String getVersion() {
        return CURRENT_VERSION;
    }

    /**
     * returns the patch information used in building this version
     * @return an array of strings
     */
    public static final String[] getPatchInfo() {
        return PATCH_INFO;
    }

    public static void main(String[] args) {
        // "-patches" prints one line per patch entry, which is nothing while the array is empty.
        // Any other argument prints the bare version with no newline; no argument prints it with a
        // label.
        if (args.length > 0) {
            if (args[0].equals("-patches")) {
                //print patch info
                for (String p : getPatchInfo()) {
                    System.out.println (p);
                }
                return;
            } else {
                System.out.print(RuntimeVersion.getVersion());
            }
        } else {
            System.out.println("scert.jar version " + RuntimeVersion.getVersion());
        }
    }
}
