package com.dradetor.Volley;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fetches a JSON array with GET, or with POST when form parameters are supplied. Headers and form
 * parameters fall back to Volley's defaults when none were supplied.
 */
public class CustomJsonArrayRequest extends JsonArrayRequest {

    Map<String,String> headers;
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return (headers!=null)?headers:super.getHeaders();
    }

    Map<String,String> parameters;
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return (parameters!=null)? parameters:super.getParams();
    }

    public CustomJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(url, listener, errorListener);
        this.headers = headers;
        // The timeout is 15 * 2000 = 30000 ms with zero retries, so a slow call fails once after
        // 30 seconds and the backoff multiplier never applies.
        setRetryPolicy(new DefaultRetryPolicy(
                15 * 2000,
                0, // 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    public CustomJsonArrayRequest(String url, Map<String,String> headers,Response.Listener<JSONArray> listener, Response.ErrorListener errorListener){
        super( url,listener,errorListener);
        this.headers=headers;
        setRetryPolicy(new DefaultRetryPolicy(
                15 * 2000,
                0, // 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * This is the only constructor that sets form parameters, which it posts as the body. The other
     * two leave getParams on the default.
     */
    public CustomJsonArrayRequest(String url, Map<String,String> headers,Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> params){
        super(Method.POST, url, null, listener, errorListener);
        this.headers=headers;
        this.parameters=params;
        setRetryPolicy(new DefaultRetryPolicy(
                15 * 2000,
                0, // 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * JsonRequest's body is the JSON it was given, so the form parameters are encoded here.
     */
    @Override
    public byte[] getBody() {
        if (parameters == null || parameters.isEmpty()) {
            return super.getBody();
        }
        Uri.Builder body = new Uri.Builder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            body.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return body.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Replaces JsonRequest's JSON content type with a form-encoded UTF-8 type.
     */
    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
