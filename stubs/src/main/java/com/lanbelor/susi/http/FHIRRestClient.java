/*
 * Stand-in for the maker's service framework (com.lanbelor.susi), which no registry serves: a
 * minimal FHIR-style REST client on an endpoint: read (GET), update (PUT) and delete (DELETE) of
 * {url}/{type}/{id} with JSON bodies; the endpoint's header properties are sent as HTTP headers
 * (and may replace the default Content-Type application/fhir+json).
 */
package com.lanbelor.susi.http;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyImpl;
import com.lanbelor.translog.log.msg.STL;

public class FHIRRestClient
{
	private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
			.connectTimeout(Duration.ofSeconds(30)).build();

	/** A reply: the JSON body (empty object when none). */
	public static class FHIRRestRsp
	{
		private final JSONObject json;

		FHIRRestRsp(JSONObject json)
		{
			this.json = json;
		}

		public JSONObject jsonData()
		{
			return json;
		}
	}

	private final WSE wse;
	private final STL stl;
	private final String operation;
	private final Map<String, String> headers;
	private final boolean failOnError;

	/**
	 * operation: a name for the log; headers: extra HTTP headers (null: none); failOnError: a
	 * status other than 2xx throws (else its body is returned).
	 */
	public FHIRRestClient(WSE wse, STL stl, String operation, Map<String, String> headers, boolean failOnError)
	{
		this.wse = wse;
		this.stl = stl;
		this.operation = operation;
		this.headers = headers;
		this.failOnError = failOnError;
	}

	public FHIRRestRsp readResource(String type, String id, String ifNoneMatch, String ifModifiedSince) throws Exception
	{
		HttpRequest.Builder b = request(type, id).GET();
		if (ifNoneMatch != null)
		{
			b.header("If-None-Match", ifNoneMatch);
		}
		if (ifModifiedSince != null)
		{
			b.header("If-Modified-Since", ifModifiedSince);
		}
		return send(b, "GET " + type + "/" + id);
	}

	/** PUT of the resource to {url}/{resourceType}/{id} (both from the resource). */
	public FHIRRestRsp updateResource(JSONObject resource, String ifMatch) throws Exception
	{
		String type = resource.getString("resourceType");
		String id = resource.getString("id");
		HttpRequest.Builder b = request(type, id)
				.PUT(HttpRequest.BodyPublishers.ofString(resource.toString(), StandardCharsets.UTF_8));
		if (ifMatch != null)
		{
			b.header("If-Match", ifMatch);
		}
		return send(b, "PUT " + type + "/" + id);
	}

	public FHIRRestRsp deleteResource(String type, String id, String ifMatch) throws Exception
	{
		HttpRequest.Builder b = request(type, id).DELETE();
		if (ifMatch != null)
		{
			b.header("If-Match", ifMatch);
		}
		return send(b, "DELETE " + type + "/" + id);
	}

	private HttpRequest.Builder request(String type, String id) throws Exception
	{
		String base = wse.url().endsWith("/") ? wse.url().substring(0, wse.url().length() - 1) : wse.url();
		URI uri = URI.create(base + "/" + enc(type) + "/" + enc(id));
		HttpRequest.Builder b = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(60))
				.header("Accept", "application/fhir+json, application/json")
				.header("Content-Type", "application/fhir+json; charset=utf-8");
		if (wse.connectionProperties() != null)
		{
			for (WSEConnectPropertyImpl p : wse.connectionProperties().connectProperties().values())
			{
				String v = p.value(null, stl);
				if (v != null)
				{
					b.setHeader(p.key(), v);
				}
			}
		}
		if (headers != null)
		{
			for (Map.Entry<String, String> h : headers.entrySet())
			{
				b.setHeader(h.getKey(), h.getValue());
			}
		}
		return b;
	}

	private static String enc(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private FHIRRestRsp send(HttpRequest.Builder b, String what) throws Exception
	{
		HttpResponse<String> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		if (stl != null)
		{
			stl.debug(operation + ": " + what + " at " + wse.url() + " -> HTTP " + r.statusCode());
		}
		if (failOnError && r.statusCode() / 100 != 2)
		{
			throw new Exception(operation + ": " + what + " at " + wse.url() + " failed with HTTP " + r.statusCode() + ": "
					+ r.body());
		}
		String body = r.body() != null ? r.body().trim() : "";
		JSONObject json = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
		return new FHIRRestRsp(json);
	}
}
