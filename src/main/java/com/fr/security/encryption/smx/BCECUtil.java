package com.fr.security.encryption.smx;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

/**
 * Elliptic-curve key helpers for SM2: key pairs, the key parameters of the light-weight API and
 * the SEC1 (RFC 5915) encoding of private keys, on the sm2p256v1 curve.
 */
public class BCECUtil {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    private BCECUtil() {
    }

    /**
     * Generates a key pair on the curve; the same random source gives the same pair.
     */
    public static KeyPair generateKeyPair(ECDomainParameters domainParameters, SecureRandom random)
            throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
        generator.initialize(new ECParameterSpec(domainParameters.getCurve(), domainParameters.getG(),
                domainParameters.getN(), domainParameters.getH()), random);
        return generator.generateKeyPair();
    }

    public static ECPrivateKeyParameters convertPrivateKeyToParameters(BCECPrivateKey privateKey) {
        return new ECPrivateKeyParameters(privateKey.getD(), toDomain(privateKey.getParameters()));
    }

    public static ECPublicKeyParameters convertPublicKeyToParameters(BCECPublicKey publicKey) {
        return new ECPublicKeyParameters(publicKey.getQ(), toDomain(publicKey.getParameters()));
    }

    /**
     * @return the public key that belongs to the private key (its point d·G)
     */
    public static ECPublicKeyParameters buildECPublicKeyByPrivateKey(ECPrivateKeyParameters privateKey) {
        ECDomainParameters domain = privateKey.getParameters();
        ECPoint q = new FixedPointCombMultiplier().multiply(domain.getG(), privateKey.getD()).normalize();
        return new ECPublicKeyParameters(q, domain);
    }

    /**
     * @return the SEC1 DER encoding of the private key, holding the public key and the curve's name
     */
    public static byte[] convertECPrivateKeyToSEC1(ECPrivateKeyParameters privateKey, ECPublicKeyParameters publicKey)
            throws IOException {
        int orderBitLength = privateKey.getParameters().getN().bitLength();
        DERBitString publicBits = new DERBitString(publicKey.getQ().getEncoded(false));
        return new ECPrivateKey(orderBitLength, privateKey.getD(), publicBits,
                new X962Parameters(GMObjectIdentifiers.sm2p256v1)).getEncoded();
    }

    /**
     * Reads a SEC1 DER private key of the sm2p256v1 curve.
     *
     * @throws IOException when the bytes are no SEC1 private key
     */
    public static ECPrivateKeyParameters convertSEC1ToECPrivateKey(byte[] sec1) throws IOException {
        try {
            return new ECPrivateKeyParameters(ECPrivateKey.getInstance(sec1).getKey(), SM2Util.DOMAIN_PARAMS);
        } catch (IllegalArgumentException e) {
            throw new IOException("not a SEC1 private key: " + e.getMessage(), e);
        }
    }

    private static ECDomainParameters toDomain(ECParameterSpec spec) {
        return new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN(), spec.getH());
    }
}
