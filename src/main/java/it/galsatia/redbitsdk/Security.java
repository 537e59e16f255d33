/*
 * Checks purchase data against a signature using an RSA public key built from a Base64,
 * X.509-encoded constant. verifyPurchase first builds the key, then verifies, and every failure on
 * the way returns false.
 */
package it.galsatia.redbitsdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Local check of a purchase's signature against the Play public key.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature is a valid signature of signedData under RBAppConstants.kPk.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // The key is decoded again on each call.
        PublicKey key = generatePublicKey(RBAppConstants.kPk);
        // A key that cannot be decoded makes every purchase fail the check rather than pass it.
        if (key == null) {
            RBUtils.errorLog("[Security] no usable public key, purchase refused");
            return false;
        }
        return verify(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            RBUtils.errorLog("[Security] invalid public key: " + e.getMessage());
            return null;
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature is Base64 as well; a decoding error lands in the catch below.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            RBUtils.errorLog("[Security] signature verification failed");
        } catch (Exception e) {
            RBUtils.errorLog("[Security] signature check error: " + e.getMessage());
        }
        // Reached on a mismatch or any exception, so true comes only from the check above.
        return false;
    }
}
