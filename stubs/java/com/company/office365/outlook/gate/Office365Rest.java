// Stand-in for the sibling Outlook module's HTTP plumbing: Graph requests with the session's token, JSON by Jackson.
package com.company.office365.outlook.gate;

import com.company.core.data.GateCriteria;
import com.company.core.data.SessionFactory;
import com.company.office365.util.Office365Util;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Sends one request to the Graph service and hands back the raw reply whatever its status; the
 * helpers read JSON and turn error statuses into {@link CommonException}s.
 */
public final class Office365Rest {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private static final int DEFAULT_TIMEOUT_MILLIS = 60_000;

    private Office365Rest() {
    }

    /**
     * The criteria's address with its query parameters.
     */
    public static URI toUri(GateCriteria criteria) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(criteria.getUri());
        criteria.getParams().forEach((name, value) -> builder.queryParam(name, value));
        return builder.encode().build().toUri();
    }

    /**
     * Sends the criteria's body (as JSON, when present) to the address with the session's token
     * for the criteria's grant type.
     */
    public static ResponseEntity<byte[]> exchange(SessionFactory<?, ?> sessionFactory, HttpMethod method, URI uri,
            GateCriteria criteria) {
        HttpHeaders headers = new HttpHeaders();
        criteria.getHeaders().forEach(headers::set);
        if (!headers.containsKey(HttpHeaders.AUTHORIZATION)) {
            headers.setBearerAuth(token(sessionFactory, criteria));
        }
        byte[] body = null;
        if (Objects.nonNull(criteria.getBody())) {
            headers.setContentType(MediaType.APPLICATION_JSON);
            body = write(criteria.getBody());
        }
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(Objects.requireNonNullElse(criteria.getConnectTimeout(), DEFAULT_TIMEOUT_MILLIS));
        requestFactory.setReadTimeout(Objects.requireNonNullElse(criteria.getReadTimeout(), DEFAULT_TIMEOUT_MILLIS));
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
        sessionFactory.debug("{} {}", method, uri);
        return restTemplate.exchange(uri, method, new HttpEntity<>(body, headers), byte[].class);
    }

    /**
     * The Graph token of the session for the criteria's grant type.
     */
    public static String token(SessionFactory<?, ?> sessionFactory, GateCriteria criteria) {
        return sessionFactory.getGateFactory().getOAuth2Gate().authorizationToken(false, Office365Util.getGraphUrl(),
                criteria.getGrantType());
    }

    /**
     * Throws unless the status is 2xx: FORBIDDEN and RESOURCE_NOT_FOUND keep their codes.
     */
    public static void check(ResponseEntity<byte[]> response, URI uri) {
        HttpStatus status = HttpStatus.resolve(response.getStatusCode().value());
        if (response.getStatusCode().is2xxSuccessful()) {
            return;
        }
        String message = String.format("Request \"%s\" failed with %s: %s", uri, response.getStatusCode(),
                Objects.isNull(response.getBody()) ? "" : new String(response.getBody()));
        if (status == HttpStatus.FORBIDDEN) {
            throw CommonException.newBuilder().setCode(ExceptionCode.FORBIDDEN).setMessage("%s", message).build();
        }
        if (status == HttpStatus.NOT_FOUND) {
            throw CommonException.newBuilder().setCode(ExceptionCode.RESOURCE_NOT_FOUND).setMessage("%s", message).build();
        }
        throw CommonException.build("%s", message);
    }

    /**
     * The JSON bytes read as the type, or null for an empty body.
     */
    public static <R> R read(byte[] json, Type type) {
        if (Objects.isNull(json) || json.length == 0) {
            return null;
        }
        try {
            JavaType javaType = MAPPER.getTypeFactory().constructType(type);
            return MAPPER.readValue(json, javaType);
        } catch (IOException ex) {
            throw CommonException.build(ex, "Cannot read the reply as %s", type.getTypeName());
        }
    }

    public static byte[] write(Object value) {
        try {
            return MAPPER.writeValueAsBytes(value);
        } catch (IOException ex) {
            throw CommonException.build(ex, "Cannot write the request body");
        }
    }
}
