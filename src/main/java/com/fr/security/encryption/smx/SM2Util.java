package com.fr.security.encryption.smx;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

import java.security.SecureRandom;

/**
 * SM2 public-key encryption on the sm2p256v1 curve; cipher texts are laid out C1C3C2.
 */
public class SM2Util {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

    public static final ECDomainParameters DOMAIN_PARAMS = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private SM2Util() {
    }

    public static byte[] encrypt(ECPublicKeyParameters publicKey, byte[] data) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
        return engine.processBlock(data, 0, data.length);
    }

    /**
     * @throws InvalidCipherTextException when the key does not fit the cipher text or the text is damaged
     */
    public static byte[] decrypt(ECPrivateKeyParameters privateKey, byte[] cipherText) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKey);
        return engine.processBlock(cipherText, 0, cipherText.length);
    }
}
