package via;

import com.ibm.wala.shrike.shrikeBT.Util;

public final class SignatureUtil {

    private SignatureUtil() {
    }

    /**
     * The return type descriptor of a method descriptor.
     */
    public static String getReturnType(String signature) {
        // Example: "(I)Ljava/lang/String;" gives "Ljava/lang/String;".
        return Util.getReturnType(signature);
    }
}
