package com.taldalia.sdk.utils;

import android.util.Base64;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAUtils {

    /**
     * Signs the content with a Base64 PKCS#8 RSA private key; the signature in Base64, "" when the
     * key is not usable.
     */
    public static String sign(String content, String privateKey, String charset, String algorithm) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(key);
            signature.update(content.getBytes(charset));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            TaldaLiaLog.e("RSAUtils sign error: " + e);
        }
        return "";
    }
}
