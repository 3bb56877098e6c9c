/*
 * Stores one queued Tin Can request (URL, method, headers, optional body) as a row of
 * tincan_request and converts it to and from TincanRequest. Headers are flattened into a single
 * text column and rebuilt into a map on read. The request's model id is copied in, and getRequest
 * writes the row id back, so a request and its row stay linked across conversions.
 */
package ispring.playerapp.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ispring.playerapp.tincan.TincanRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * DAO model for tin can request
 */
@DatabaseTable(tableName = "tincan_request", daoClass = TincanRequestModelDaoImpl.class)
public class TincanRequestModel {

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int m_id;

    @DatabaseField(columnName = COLUMN_URL, canBeNull = false)
    private String m_url;

    @DatabaseField(columnName = COLUMN_METHOD, canBeNull = false)
    private String m_method;

    @DatabaseField(columnName = COLUMN_HEADERS, canBeNull = false)
    private String m_headers;

    @DatabaseField(columnName = COLUMN_POST_DATA, canBeNull = true)
    private String m_postData;


    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_METHOD = "method";
    public static final String COLUMN_HEADERS = "headers";
    public static final String COLUMN_POST_DATA = "post_data";

    public TincanRequestModel() {
    }

    /**
     * Takes the request's model id as the row id. A request never saved presumably carries 0,
     * which leaves the generated id to the database.
     */
    public TincanRequestModel(TincanRequest request) {
        m_id = request.getModelId();
        setUrl(request.url);
        setMethod(request.method);
        setHeaders(request.headers);
        setPostData(request.postData);
    }

    public TincanRequest getRequest() {
        // getHeaders parses the stored string on every call, so each rebuilt request gets a new
        // map.
        TincanRequest request = new TincanRequest(getUrl(), getMethod(), getHeaders(), getPostData());
        request.setModelId(m_id);
        return request;
    }

    public int getId() {
        return m_id;
    }

    public String getUrl() {
        return m_url;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public String getMethod() {
        return m_method;
    }

    public void setMethod(String method) {
        m_method = method;
    }

    public String getPostData() {
        return m_postData;
    }

    public void setPostData(String postData) {
        m_postData = postData;
    }

    /**
     * Null headers stay null. The text is split at each whole "[&]", keeping empty tokens, so
     * "a[&]1[&]b[&]2" gives {a=1, b=2} and "a[&]" gives {a=}. An odd token count returns an empty
     * map.
     */
    public Map<String, String> getHeaders() {
        if (m_headers == null) return null;
        Map<String, String> map = new HashMap<>();
        String[] data = StringUtils.splitByWholeSeparatorPreserveAllTokens(m_headers, "[&]");
        if (data.length % 2 == 1) return map;

        // Steps two tokens at a time, key then value. A repeated key keeps the later value.
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i+1]);
        }
        return map;
    }

    /**
     * A key or value that itself contains "[&]" splits into extra tokens on read. That shifts the
     * pairs or makes the count odd, which yields an empty map.
     */
    public void setHeaders(Map<String, String> headers) {
        if (headers == null) {
            m_headers = null;
            return;
        }

        // Sized for one key and one value per entry. Entry order follows the map's iteration
        // order.
        List<String> data = new ArrayList<>(headers.size() * 2);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            data.add(entry.getKey());
            data.add(entry.getValue());
        }
        // Keys and values alternate, joined by the literal "[&]". A null value is joined as empty
        // text and is read back as empty text.
        m_headers = StringUtils.join(data, "[&]");
    }


}
