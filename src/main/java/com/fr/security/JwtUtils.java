/*
 * Creates and reads JWTs with jjwt. The createDefaultJWT methods, parseJWT(jwt), parseJWTWithExp
 * and checkJWTExpired(jwt) share one HMAC key from getKeyBytes, which decodes the trust seed of
 * KeySecretSeedConfig, so that seed is created and saved on first use. The other overloads take
 * their key from the caller, and a token verifies only under the key that signed it. Default and
 * varied tokens carry the ISSUER issuer, the current issue time and a random jti from generateJTI.
 * A successful parse rebuilds the claims, turning each value into text with String.valueOf and
 * passing it through CommonCodeUtils.decodeText.
 */
package com.fr.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.impl.DefaultClaims;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonCodeUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * JWT工具类
 */
public class JwtUtils {
    /**
     * Written into every default and varied token; no parse method here checks it.
     */
    private static final String ISSUER = "fanruan";
    /**
     * Counts random bytes per jti, not characters of the encoded id.
     */
    private static final Integer JTI_LENGTH = 36;
    private static final SignatureAlgorithm DEFAULT_ALGORITHM = SignatureAlgorithm.HS256;
    private static final String JWT_TOKEN_KEY_SERVICE = "JwtTokenKeyService";
    private static final String KEY = "key";

    /**
     * 创建指定密钥的JWT
     */
    public static String createJWT(String issuer, String subject, String audience,
                                   Date expiration, Date notBefore, Date issuedAt, String jti,
                                   SignatureAlgorithm signatureAlgorithm, Key key) {


        // The token can be verified only with this same Key object's material.
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(issuer).setSubject(subject)
                .setAudience(audience).setExpiration(expiration).setNotBefore(notBefore).setIssuedAt(issuedAt).setId(jti)
                .signWith(signatureAlgorithm, key);

        return jwtBuilder.compact();
    }

    /**
     * 创建指定密钥的JWT
     */
    public static String createJWT(String issuer, String subject,
                                   Date issuedAt, Date expiration, String jti,
                                   SignatureAlgorithm signatureAlgorithm, String key) {


        // jjwt reads the string key as Base64-encoded secret bytes, the same way parseJWT(jwt,
        // key) and checkJWTExpired(jwt, key) read theirs.
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(issuer).setSubject(subject)
                .setIssuedAt(issuedAt).setExpiration(expiration).setId(jti)
                .signWith(signatureAlgorithm, key);
        return jwtBuilder.compact();
    }

    /**
     * 使用默认密钥创建JWT
     */
    public static String createDefaultJWT(String subject) {
        // No expiration is set, so checkJWTExpired reports this token as not expired.
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(ISSUER)
                .setIssuedAt(new Date()).setSubject(subject).setId(generateJTI())
                .signWith(DEFAULT_ALGORITHM, getKeyBytes());
        return jwtBuilder.compact();
    }

    /**
     * 使用默认密钥创建JWT
     */
    public static String createDefaultJWT(String subject, String description) {
        // description goes in as given, without cjkEncode, yet parsing still passes it through
        // decodeText.
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(ISSUER)
                .setIssuedAt(new Date()).setSubject(subject)
                .claim("description", description).setId(generateJTI())
                .signWith(DEFAULT_ALGORITHM, getKeyBytes());
        return jwtBuilder.compact();
    }

    /**
     * 使用默认密钥创建JWT
     */
    public static String createDefaultJWT(String subject, String description, long TTLMillis) {
        Date now = new Date();
        // Expiry is now plus TTLMillis: 3600000 gives a token valid for one hour, while 0 or a
        // negative value gives one already expired when parsed.
        Date exp = new Date(now.getTime() + TTLMillis);
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(ISSUER)
                .setIssuedAt(now).setExpiration(exp).setSubject(subject)
                .claim("description", description).setId(generateJTI())
                .signWith(DEFAULT_ALGORITHM, getKeyBytes());
        return jwtBuilder.compact();
    }

    public static String createDefaultJWT(String subject, Map<String, Object> customParams, long TTLMillis) {
        if (customParams == null) {
            throw new IllegalArgumentException();
        }
        Map<String, Object> jwtContentMap = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : customParams.entrySet()) {
            String key = entry.getKey();
            // Empty keys and the registered names sub, iss, iat, exp and jti are refused so custom
            // entries cannot clash with the claims set below.
            if (StringUtils.isEmpty(key) || "sub".equals(key) || "iss".equals(key)
                    || "iat".equals(key) || "exp".equals(key)
                    || "jti".equals(key)) {
                throw new IllegalArgumentException("custom params contain jwt reserved key.");
            }
            // Each value becomes text before cjkEncode, so a null value is stored as the text
            // "null" and the number 5 as "5".
            jwtContentMap.put(key, CommonCodeUtils.cjkEncode(String.valueOf(entry.getValue())));
        }
        Date now = new Date();
        Date exp = new Date(now.getTime() + TTLMillis);

        // setClaims replaces the whole claim map, so it must come before the issuer, time, subject
        // and id setters or it would wipe them.
        return Jwts.builder().setClaims(jwtContentMap).setIssuer(ISSUER)
                .setIssuedAt(now).setExpiration(exp).setSubject(subject)
                .setId(generateJTI()).signWith(DEFAULT_ALGORITHM, getKeyBytes()).compact();
    }

    /**
     * 使用默认密钥创建JWT
     */
    public static String createDefaultJWT(String subject, long TTLMillis) {
        Date now = new Date();
        Date exp = new Date(now.getTime() + TTLMillis);
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(ISSUER)
                .setIssuedAt(now).setExpiration(exp).setSubject(subject)
                .setId(generateJTI())
                .signWith(DEFAULT_ALGORITHM, getKeyBytes());
        return jwtBuilder.compact();
    }

    /**
     * 使用默认密钥解析JWT
     */
    public static Claims parseJWT(String jwt) {
        Claims claims;
        try {
            // Only a bad signature is turned into empty claims below; expired or malformed tokens
            // still throw out of parseJWTWithExp.
            claims = parseJWTWithExp(jwt);
        } catch (SignatureException e1) {
            // An empty claims object is the failure signal, so callers must test for missing
            // claims.
            claims = new DefaultClaims();
            FineLoggerFactory.getLogger().warn(e1.getMessage());
        }
        return claims;
    }

    public static Claims parseJWTWithExp(String jwt) {
        // jjwt checks the signature here and throws for a token whose exp has passed.
        Claims claims = Jwts.parser().setSigningKey(getKeyBytes()).parseClaimsJws(jwt).getBody();
        Claims totalClaims = new DefaultClaims();
        for (Map.Entry<String, Object> entry : claims.entrySet()) {
            // Decoding undoes the cjkEncode applied by the custom-params creator; values that were
            // never encoded pass through decodeText too.
            totalClaims.put(entry.getKey(), CommonCodeUtils.decodeText(String.valueOf(entry.getValue())));
        }
        return totalClaims;
    }

    /**
     * 使用指定密钥创建JWT
     */
    public static String createVariedJWT(String key, Map<String, Object> claims) {
        // claims can overwrite the issuer and issue time set before them, but the jti set after
        // them always wins; no expiration is added.
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(ISSUER).setIssuedAt(new Date())
                .addClaims(claims).setId(generateJTI())
                .signWith(DEFAULT_ALGORITHM, key);

        return jwtBuilder.compact();
    }

    /**
     * 使用指定密钥创建JWT
     */
    public static String createVariedJWT(String key, long TTLMillis, Map<String, Object> claims) {
        Date now = new Date();
        Date exp = new Date(now.getTime() + TTLMillis);
        // An exp key inside claims, added after setExpiration, replaces the computed expiry.
        JwtBuilder jwtBuilder = Jwts.builder().setIssuer(ISSUER).setIssuedAt(new Date())
                .setExpiration(exp).addClaims(claims).setId(generateJTI())
                .signWith(DEFAULT_ALGORITHM, key);

        return jwtBuilder.compact();
    }

    /**
     * 使用指定密钥解析JWT
     */
    public static Claims parseJWT(String jwt, String key) {
        Claims claims;
        try {
            // Same flow as parseJWTWithExp but with the caller's key string, and a bad signature
            // yields empty claims.
            Claims innerClaims = Jwts.parser().setSigningKey(key).parseClaimsJws(jwt).getBody();
            claims = new DefaultClaims();
            for (Map.Entry<String, Object> entry : innerClaims.entrySet()) {
                claims.put(entry.getKey(), CommonCodeUtils.decodeText(String.valueOf(entry.getValue())));
            }
        } catch (SignatureException e1) {
            claims = new DefaultClaims();
            FineLoggerFactory.getLogger().warn(e1.getMessage());
        }
        return claims;
    }

    /**
     * 判断JWT是否过期
     */
    public static boolean checkJWTExpired(String jwt) {
        // Starts as true, so any JwtException, such as a bad signature or malformed token, reports
        // the token as expired.
        boolean isExpired = true;
        try {
            // An expired token already makes parseClaimsJws throw and end in the catch with true;
            // the comparison below also counts exp equal to now as expired.
            Date exp = Jwts.parser().setSigningKey(getKeyBytes()).parseClaimsJws(jwt).getBody().getExpiration();
            //过期时间不存在时默认为不过期
            isExpired = (exp == null ? false : !exp.after(new Date()));
        } catch (JwtException e) {
            FineLoggerFactory.getLogger().warn(e.getMessage());
        }
        return isExpired;
    }

    /**
     * 判断JWT是否过期
     */
    public static boolean checkJWTExpired(String jwt, String key) {
        // Same rules as the default-key version, verified with the caller's key string.
        boolean isExpired = true;
        try {
            Date exp = Jwts.parser().setSigningKey(key).parseClaimsJws(jwt).getBody().getExpiration();
            //过期时间不存在时默认为不过期
            isExpired = (exp == null ? false : !exp.after(new Date()));
        } catch (JwtException e) {
            FineLoggerFactory.getLogger().warn(e.getMessage());
        }
        return isExpired;
    }

    /**
     * 生成jti
     */
    public static String generateJTI() {
        byte[] bytes = new byte[JTI_LENGTH];
        new SecureRandom().nextBytes(bytes);
        // Encoded through SecurityToolbox so the id is text.
        return SecurityToolbox.byte2Base64(bytes);
    }

    private static byte[] getKeyBytes() {
        try {
            // The seed is read on every call, so the first call may generate and save it.
            return SecurityToolbox.base642Byte(KeySecretSeedConfig.getInstance().getTrustSeed());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error("key secret seed base64 decode error");
            // On a decode failure the error is logged and an empty array is returned instead of an
            // exception.
            return new byte[0];
        }
    }
}
