/*
 * Defines the analysis message codes. Each constant pairs a three-digit code string with an
 * optional description and a flag marking it internal. toString renders "[EUA" plus the code plus
 * "]", and adds ": " and the description only when the description is not blank. Descriptions are
 * either string literals or constants from the nested UserMessages holder, and an empty string
 * means the code is shown alone.
 */
package lorlerix.analysis.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Message Code definition.
 *
 */
public enum MessageCode {


    /**
     * toString uses the code string, not the constant name, so this renders as "[EUA010]: A
     * dependency filename was not found or is possibly corrupted".
     */
    EUA010("010", UserMessages.EUA010_MSG),  // missing/currupted dependency application
    EUA011("011", UserMessages.EUA011_INTERNAL_MSG, true),

    EUA020("020", UserMessages.EUA020_MSG),  // there is no connection between the agent and the us. set wss url to the right addres

    EUA025("025", UserMessages.EUA025_MSG), // euaenabled =false in preferences 
    /**
     * Empty description, so toString yields just "[EUA030]".
     */
    EUA030("030", ""),
    EUA040("040", ""),

    EUA070("070", ""),
    
    //analysis
    EUA110("110", ""),
    EUA111("111", ""),
    EUA115("115", ""),
    EUA120("120", ""),
    EUA130("130", ""),
    EUA140("140", ""),
    EUA145("145", UserMessages.EUA145_MSG), // java\bin is missing from your env variable
    EUA147("147", ""),
    EUA150("150", ""),
    EUA160("160", ""),
    EUA170("170", ""),

    EUA190("190", UserMessages.EUA190_MSG), // target wasn't found

    // JS specific 
    

   EUA220("220", UserMessages.EUA220_MSG),
    EUA250("250", UserMessages.EUA250_MSG),
    EUA255("255", UserMessages.EUA255_MSG), // same as above only in libraries    
    
    EUA260("260", ""), // analysis scope is empty
    EUA270("270", ""),
    EUA275("275", ""),

    EUA290("290", UserMessages.EUA290_MSG),
    /**
     * Literal descriptions sit inline, while reused texts come from UserMessages.
     */
    EUA300("300", "The compressed file is invalid or is possibly corrupted"), // decompression of the archive failed
    EUA340("340", "Import resolution failure. See logs for details.", true),
    EUA345("345", "", true),
    EUA370("370", "Babel parser syntax error in application file", true),
    EUA375("375", "Babel parser syntax error in dependency file", true),
    /**
     * values() and ordinal() follow declaration order, so EUA280 comes after EUA375 here even
     * though its code is lower.
     */
    EUA280("280", UserMessages.EUA280_MSG, true),

    EUA530("530", "", true),
    EUA540("540", UserMessages.EUA540_INTERNAL_MSG, true),
    EUA560("560", "", true),
    EUA570("570", "", true),
    /**
     * The semicolon ends the constant list; the fields and constructors follow.
     */
    EUA600("600", "Adjusting euaMode to Rough Analysis", true);


    /**
     * Three digits without the "EUA" prefix, which toString adds.
     */
    private final String errorCode;
    private final String description;
    private final boolean isEuaInternal;

    /**
     * The two-argument form delegates with isEuaInternal set to false.
     */
    MessageCode(String errorCode, String description) {
        this(errorCode,description,false);

    }

    public final boolean isEuaInternal() {
        return isEuaInternal;
    }

    /**
     * All constants end here; the values are final and set once per constant.
     */
    MessageCode(String errorCode, String description, boolean isEuaInternal) {
        this.errorCode = errorCode;
        this.description = description;
        this.isEuaInternal = isEuaInternal;
    }
    

    public final String getDescription() {
        return description;
    }
    
	@Override
	public final String toString() {
        String result = new StringBuilder("[EUA").append(errorCode).append("]").toString();
        // isNotBlank treats null, empty and whitespace-only descriptions alike, so a description
        // of "  " also prints the bare code.
        result = StringUtils.isNotBlank(description) ? result + ": " + description : result;
        return result;
	}

	/**
	 * Enum constant arguments may not read the enum's own static fields, but compile-time
	 * constants in this nested class are inlined, so the constants above can use them.
	 */
	public static class UserMessages {
	    
	    public static final String EUA010_MSG = "A dependency filename was not found or is possibly corrupted";

        public static final String EUA011_INTERNAL_MSG = "An accessory filename was not found or is possibly corrupted";

        public static final String EUA020_MSG = "Check connectivity and verify that the wss url parameter in the File System Agent configuration is set correctly";

        public static final String EUA025_MSG = "EUA is not enabled for the organization";

        public static final String EUA145_MSG ="LorleRix Prioritize will not run if the jdk bin folder is not specified in the PATH environment variable. Verify that PATH includes jdk bin folder (e.g., /jdk/bin)";

        public static final String EUA190_MSG ="LorleRix Prioritize will not run if the system cannot locate a valid analysis target";

        public static final String EUA220_MSG ="Could not TranslatorToCAst";

        public static final String EUA250_MSG ="Main file is either missing, invalid or empty in the proprietary code (JS).";

        public static final String EUA255_MSG ="Main file is either missing, invalid or empty in one of the modules (JS).";

        public static final String EUA260_MSG ="No application classes to analyze. Please verify that the appPath artifact is not empty.";

        public static final String EUA260_MSG_EAR ="No application classes to analyze. Please verify that the application artifact is not listed as extension (dependency).";

        public static final String EUA280_MSG ="Issues with missing details were encountered while trying to analyze library";

        public static final String EUA290_MSG ="The language of the vulnerable element is different than its library language.";

        public static final String EUA540_INTERNAL_MSG ="Failed to add JavaScript precise trace";

        /**
         * A module-level message kept with the other texts.
         */
        public static final String MAIN_FILE_ERROR_MESSAGE = "Failed to get main file of module";
	}

}
