// Stand-in for the sibling Outlook module's Graph JSON batch reply: one response per batched request.
package com.company.office365.outlook.gate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of {@code POST $batch}: each response carries the id of its request, the HTTP status
 * and the body read as {@code T}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchResponse<T> {

    private List<Response<T>> responses = new ArrayList<>();

    public List<Response<T>> getResponses() {
        return responses;
    }

    public void setResponses(List<Response<T>> responses) {
        this.responses = responses;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Response<T> {
        private String id;
        private int status;
        private T body;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public T getBody() {
            return body;
        }

        public void setBody(T body) {
            this.body = body;
        }
    }
}
