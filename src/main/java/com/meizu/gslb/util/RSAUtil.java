/*
 * Verifies a Base64 signature over the UTF-8 bytes of a string against a Base64 X.509-encoded RSA
 * public key. It returns false instead of throwing on any decoding, key or verification error.
 */
package com.meizu.gslb.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtil {
    public static boolean checkRSASign(String originString, String sign, String publicKeyBase64) {
        boolean valid = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] publicKeyByteArr = Base64.decode(publicKeyBase64, Base64.NO_WRAP);

            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyByteArr));

            // The algorithm name fixes both the digest and the padding scheme, so the signer must
            // have used MD5withRSA or verification fails.
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(publicKey);
            signature.update(originString.getBytes("UTF-8"));
            valid = signature.verify(Base64.decode(sign, Base64.NO_WRAP));
        } catch (Exception e) {
            GslbLog.e("check rsa sign exception:"+e.getMessage());
            e.printStackTrace();
        }
        return valid;
    }
}
