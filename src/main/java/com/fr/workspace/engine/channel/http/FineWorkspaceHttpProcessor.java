/*
 * Builds Apache HttpClient requests for the workspace connector and reads their responses in two
 * ways: JSON handshake calls with form parameters, and RPC calls that send and receive raw bytes.
 * The handshake path keeps encryption state on the instance. handshakeResponse reads the
 * encryption mode, seed and SM4 key from a reply's data, and the next POST carrying a password
 * encrypts it with them and then drops the mode. A password POST therefore uses the latest reply's
 * mode only if no other password POST came between them; otherwise it gets the default encryption.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.general.IOUtils;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.security.SecurityToolbox;
import com.fr.security.encryption.mode.EncryptionMode;
import com.fr.security.encryption.transmission.TransmissionEncryptionManager;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.fr.workspace.base.WorkspaceConstants.FRONT_SEED;
import static com.fr.workspace.base.WorkspaceConstants.FRONT_SM4KEY;
import static com.fr.workspace.base.WorkspaceConstants.PASSWORD;
import static com.fr.workspace.base.WorkspaceConstants.RESPONSE_DATA;
import static com.fr.workspace.base.WorkspaceConstants.TRANSMISSION_ENCRYPTION;

public class FineWorkspaceHttpProcessor extends AbstractWorkspaceHttpProcessor {
    /**
     * Set by handshakeResponse and reset to null by every encrypt call; null selects
     * SecurityToolbox.defaultEncrypt.
     */
    private EncryptionMode encryptionMode;
    private String frontSeed;
    private String frontSM4Key;

    public FineWorkspaceHttpProcessor() {
    }

    /**
     * Handshake requests are always form POSTs, so a password among the params is encrypted before
     * sending.
     */
    @Override
    public HttpRequestBase handshakeRequest(String url, Map<String, String> params) {
        return generateHttpPost(url, params);
    }

    /**
     * Parameters go into the query string, which URIBuilder percent-encodes.
     */
    public HttpGet generateHttpGet(String url, Map<String, String> params) {
        // Checked URI errors are rethrown as a RuntimeException that carries only the message.
        try {
            HttpGet get = new HttpGet(buildURI(url, params));
            get.addHeader("accept", "application/json");
            return get;
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public HttpPost generateHttpPost(String url, Map<String, String> params) {
        try {
            // The URI gets no query string; the parameters go into a UTF-8 form body instead, and
            // an empty map leaves the POST without a body.
            HttpPost post = new HttpPost(buildURI(url));
            post.addHeader("accept", "application/json");
            // Writes the encrypted password back into the caller's map, so after the call that map
            // holds the encrypted value.
            if (params.containsKey(PASSWORD)) {
                params.put(PASSWORD, encrypt(params.get(PASSWORD)));
            }
            if (!params.isEmpty()) {
                List<NameValuePair> nvps = transParams(params);
                post.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
            }
            return post;
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private List<NameValuePair> transParams(Map<String, String> params) throws UnsupportedEncodingException {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The form entity encodes the values; encoding them here too sent them encoded twice.
            nvps.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return nvps;
    }

    @Override
    public JSONObject handshakeResponse(CloseableHttpResponse response) {
        // A body that cannot be read is logged and gives JSONObject.EMPTY, while a body that is
        // not a JSON object raises a RuntimeException.
        HttpEntity httpEntity = response.getEntity();
        String content;
        try {
            content = EntityUtils.toString(httpEntity);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return JSONObject.EMPTY;
        }
        try {
            JSONObject json = (JSONObject)JSONFactory.createJSON(JSON.OBJECT, content);
            // The mode is taken from this reply whatever request it answers; a reply without
            // usable encryption data keeps the earlier mode.
            encryptionMode = getEncryptionMode(json);
            return json;
        } catch (Throwable throwable) {
            FineLoggerFactory.getLogger().debug(throwable.getMessage(), throwable);
            throw new RuntimeException("result does not conform to JSON format!");
        }
    }

    @Override
    public HttpRequestBase rpcRequest(String url, byte[] content) {
        try {
            // RPC posts send the bytes as they are and, unlike the JSON calls, add no accept
            // header.
            HttpPost post = new HttpPost(buildURI(url));
            ByteArrayEntity byteEntity = new ByteArrayEntity(content);
            post.setEntity(byteEntity);
            return post;
        } catch (URISyntaxException | UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public byte[] rpcResponse(CloseableHttpResponse response) {
        HttpEntity httpEntity = response.getEntity();
        try {
            // Reads the whole body into memory; a read failure is logged and yields an empty
            // array, which callers cannot tell apart from an empty body.
            InputStream inputStream = httpEntity.getContent();
            return IOUtils.inputStream2Bytes(inputStream);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new byte[0];
        }
    }


    private URI buildURI(String path) throws URISyntaxException, UnsupportedEncodingException {
        return buildURI(path, Collections.<String, String>emptyMap());
    }

    /**
     * A null map adds no parameters; the one-argument overload passes an empty map.
     */
    private URI buildURI(String path, Map<String, String> parameters) throws URISyntaxException, UnsupportedEncodingException {
        URIBuilder uriBuilder = new URIBuilder(path);
        if (parameters != null) {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                uriBuilder.addParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return uriBuilder.build();
    }

    /**
     * Expects data to hold an Integer transmissionEncryption plus frontSeed and frontSM4Key. A
     * missing or mistyped value throws and the previous mode is returned, but fields already
     * assigned stay: if frontSM4Key is absent, frontSeed has been updated while the mode stays the
     * old one.
     */
    private EncryptionMode getEncryptionMode(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject(RESPONSE_DATA);
            Map map = data.getMap();
            EncryptionMode resultEncryptionMode = EncryptionMode.parseByType((Integer)map.get(TRANSMISSION_ENCRYPTION));
            frontSeed = map.get(FRONT_SEED).toString();
            frontSM4Key = map.get(FRONT_SM4KEY).toString();
            return resultEncryptionMode;
        } catch (Exception e) {
            return encryptionMode;
        }
    }

    /**
     * In SM4 mode the front SM4 key is passed to the cipher; in any other mode the front seed is.
     * The finally block clears the mode even when encryption throws.
     */
    private String encrypt(String password) {
        try {
            if (encryptionMode == null) {
                return SecurityToolbox.defaultEncrypt(password);
            }
            return TransmissionEncryptionManager.getInstance().getEncryption(encryptionMode).encrypt(password, encryptionMode == EncryptionMode.SM4 ? frontSM4Key : frontSeed);
        } finally {
            encryptionMode = null;
        }
    }
}
