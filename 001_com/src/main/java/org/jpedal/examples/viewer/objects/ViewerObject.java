package org.jpedal.examples.viewer.objects;

import java.io.File;

/**
 * Holds the paths, passwords, flags and bounds set for a job, which can then be accessed
 * later through the getXXX methods.
 */
public class ViewerObject {

    /** the input path to the file(s) to be processed */
    private String inputPath;
    /** the output path to where the file(s) will be output to */
    private String outputPath;

    /** an optional comment */
    private String comment;

    /** the name used for output when customOutput is set */
    private String primaryName;
    /** the second name used when customOutput is set */
    private String secondaryName;

    /** an optional description */
    private String description;

    /** a user password in case of an encrypted file */
    private char[] userPassword;
    /** the other passwords and the encryption key */
    private char[] ownerPassword, masterPassword, encryptionKey, permissionPassword;

    private int selectedPage;

    private int dpi;
    /** the input file, set when checkFiles is called*/
    private File inputFile;
    /** the output file, set when checkFiles is called*/
    private File outputFile;

    private boolean valid;
    private String statusMessage;

    private boolean verbose;
    private boolean compress;
    private boolean optimize;

    float minX, minY, maxX, maxY;

    private boolean customOutput = false;

    private int pageLimit;

    private boolean strict;

    private static final String[] stringTable = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

    /** reverses the XOR applied to the stored messages */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * returns a boolean indicating the value of the CUSTOMOUTPUT property
     * @return true, if a primary and secondary filename has to be set
     * false, if an output path has to be set
     * @see #outputPath
     */
    public boolean getCustomOutput() {
        return customOutput;
    }

    /**
     * sets the CUSTOMOUTPUT property
     * @param customOutput, if true a primary and secondary filename has to be set
     * @see #setOutputPath(String)
     */
    public void setCustomOutput(boolean customOutput) {
        this.customOutput = customOutput;
    }

    /**
     * sets the path of the input file, it may either point directly at a file or to a folder
     * @param inputPath
     */
    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    /**
     * gets the input path
     * @return
     */
    public String getInputPath() {
        return this.inputPath;
    }

    public File getInputFile() {
        return inputFile;
    }

    /**
     * sets the path that the individual files will be output to
     * @param outputPath
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * gets the output path that the individual files will be output to
     * @return
     */
    public String getOutputPath() {
        return this.outputPath;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * sets the primary name used for output
     * @param primaryName
     */
    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    /**
     * gets the primary name used for output
     * @return
     */
    public String getPrimaryName() {
        return this.primaryName;
    }

    /**
     * gets the user password
     * @return
     */
    public char[] getUserPassword() {
        return this.userPassword;
    }

    /**
     * sets the user password
     * @param userPassword
     */
    public void setUserPassword(char[] userPassword) {
        this.userPassword = userPassword;
    }

    /**
     * gets the secondary name
     * @return
     */
    public String getSecondaryName() {
        return secondaryName;
    }

    /**
     * sets the secondary name
     * @param secondaryName
     */
    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
    }

    /**
     * gets the master password
     * @return
     */
    public char[] getMasterPassword() {
        return this.masterPassword;
    }

    /**
     * sets the master password
     * @param masterPassword
     */
    public void setMasterPassword(char[] masterPassword) {
        this.masterPassword = masterPassword;
    }

    /**
     * sets the owner password
     * @param ownerPassword
     */
    public void setOwnerPassword(char[] ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    /**
     * gets the owner password
     * @return
     */
    public char[] getOwnerPassword() {
        return this.ownerPassword;
    }

    /**
     * gets the optimize flag
     * @return
     */
    public boolean getOptimize() {
        return this.optimize;
    }

    /**
     * sets the optimize flag
     * @param optimize
     */
    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    /**
     * gets the optional description
     * @return
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * sets the description field
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelectedPage(int page) {
        this.selectedPage = page;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    /**
     * sets the compress flag
     */
    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setEncryptionKey(char[] key) {
        this.encryptionKey = key;
    }
    public char[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setPermissionPassword(char[] permissionPassword) {
        this.permissionPassword = permissionPassword;
    }
    public char[] getPermissionPassword() {
        return permissionPassword;
    }


    /**
     * sets the Comment property
     * @param comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * returns the comment variable
     * @return
     */
    public String getComment() {
        return this.comment;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
    /**
     * returns the dpi variable
     * @return
     */
    public int getDpi() {
        return dpi;
    }

    /**
     * returns a String representation of this object, or the status message if checkFiles failed
     * @return
     */
    public String toString() {

        String returnString;
        if (valid) {

            returnString = stringTable[9] + this.inputFile.getAbsolutePath() + '\n';

            if (customOutput) {

                returnString += stringTable[4] + primaryName + '\n';

                returnString += stringTable[11] + secondaryName + '\n';

            } else {

                returnString += stringTable[3] + this.outputPath + '\n';

            }
            returnString += stringTable[2] + description + stringTable[5];

            returnString += stringTable[8] + comment + '\n';

            if (getOptimize())
                returnString += stringTable[10];

            if (getCompress())
                returnString += stringTable[7];

            if (selectedPage != -1)
                returnString += stringTable[6];

        } else {
            returnString = statusMessage;
        }

        return returnString;

    }

    /**
     * checks the input path and, if customOutput is not set, the output path
     * @return true if valid, false otherwise; inputFile is populated from inputPath and,
     * without customOutput, outputFile from outputPath
     */
    public boolean checkFiles() {

        inputFile = new File(this.inputPath);

        if (inputFile.exists() || inputFile.isDirectory()) {

            //without a primary and secondary name the output path is checked too
            if (!customOutput) {

                outputFile = new File(outputPath);

                if (!outputFile.exists() && !outputFile.isDirectory()) {
                    statusMessage = stringTable[1];
                    valid = false;
                } else {
                    valid = true;
                }

            } else {//we have a primary and secondary name so that's enough
                valid = true;
            }
        } else {
            statusMessage = stringTable[0];
            valid = false;
        }

        return valid;
    }

    /**
     * returns true if the verbose flag is set
     * @return
     */
    public boolean getVerbose() {
        return verbose;
    }

    /**
     * sets the verbose property
     * @param verbose
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setBounds(float minX, float minY, float maxX, float maxY) {

        if (minX < maxX) {
            this.minX = minX;
            this.maxX = maxX;
        } else {
            this.maxX = minX;
            this.minX = maxX;
        }

        if (minY < maxY) {
            this.minY = minY;
            this.maxY = maxY;
        } else {
            this.maxY = minY;
            this.minY = maxY;
        }

    }

    public float[] getBounds() {
        return new float[]{minX, minY, maxX, maxY};
    }

    /**
     * returns the page limit
     * @return
     */
    public int getPageLimit() {
        return pageLimit;
    }

    /**
     * sets the page limit
     * @param aPageLimit
     */
    public void setPageLimit(int aPageLimit) {
        pageLimit = aPageLimit;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }
    public boolean getStrict() {
        return strict;
    }
}
