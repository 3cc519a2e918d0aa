// Stand-in for the sibling Outlook module's Graph gate base: real HTTP to the setting graph.url, JSON by Jackson, paging by "@odata.nextLink".
package com.company.office365.outlook.gate;

import com.company.core.data.GateCriteria;
import com.company.core.data.SessionFactory;
import com.company.core.gate.IteratorGate;
import com.company.office365.outlook.gate.impl.Office365IteratorGateImpl;
import com.company.office365.outlook.gate.model.item.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A gate for the entity type {@code T} that the subclass binds.
 */
public abstract class AbstractOffice365Gate<T> implements Office365Gate<T> {

    private final SessionFactory<?, ?> sessionFactory;
    private final Type entityType;

    @SuppressWarnings("rawtypes")
    protected AbstractOffice365Gate(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
        this.entityType = ResolvableType.forClass(getClass()).as(AbstractOffice365Gate.class).getGeneric(0).getType();
    }

    public SessionFactory<?, ?> getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Puts the session's bearer token for the criteria's grant type on the criteria.
     */
    protected void addHeaderToken(GateCriteria criteria) {
        criteria.addHeader("Authorization", "Bearer " + Office365Rest.token(sessionFactory, criteria));
    }

    /**
     * Posts the criteria's body and reads the reply as the type, whatever its status.
     */
    protected <R> ResponseEntity<R> bodyExec(GateCriteria criteria, ParameterizedTypeReference<R> type) {
        ResponseEntity<byte[]> response = Office365Rest.exchange(sessionFactory, HttpMethod.POST, Office365Rest.toUri(criteria), criteria);
        R body = response.getStatusCode().is2xxSuccessful() ? Office365Rest.read(response.getBody(), type.getType()) : null;
        return new ResponseEntity<>(body, response.getHeaders(), response.getStatusCode());
    }

    @Override
    public T get(GateCriteria criteria) {
        URI uri = Office365Rest.toUri(criteria);
        ResponseEntity<byte[]> response = Office365Rest.exchange(sessionFactory, HttpMethod.GET, uri, criteria);
        if (Objects.equals(HttpStatus.NOT_FOUND.value(), response.getStatusCode().value())) {
            return null;
        }
        Office365Rest.check(response, uri);
        return Office365Rest.read(response.getBody(), entityType);
    }

    @Override
    public List<T> list(GateCriteria criteria) {
        return getPage(criteria, null).getValue();
    }

    @Override
    public IteratorGate<T> bind(GateCriteria criteria) {
        return new Office365IteratorGateImpl<>(criteria, this);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T create(GateCriteria criteria) {
        return (T) create(criteria, (ParameterizedTypeReference) ParameterizedTypeReference.forType(entityType));
    }

    /**
     * Posts the criteria's body; FORBIDDEN and NOT_FOUND replies throw with their codes.
     */
    protected <R extends BaseResponse> R create(GateCriteria criteria, ParameterizedTypeReference<R> type) {
        URI uri = Office365Rest.toUri(criteria);
        ResponseEntity<byte[]> response = Office365Rest.exchange(sessionFactory, HttpMethod.POST, uri, criteria);
        Office365Rest.check(response, uri);
        return Office365Rest.read(response.getBody(), type.getType());
    }

    @Override
    public void remove(GateCriteria criteria) {
        URI uri = Office365Rest.toUri(criteria);
        Office365Rest.check(Office365Rest.exchange(sessionFactory, HttpMethod.DELETE, uri, criteria), uri);
    }

    /**
     * One page of the collection: the criteria's address, or the next link when given.
     */
    public Page<T> getPage(GateCriteria criteria, String nextLink) {
        URI uri = Objects.isNull(nextLink) ? Office365Rest.toUri(criteria) : URI.create(nextLink);
        ResponseEntity<byte[]> response = Office365Rest.exchange(sessionFactory, HttpMethod.GET, uri, criteria);
        Office365Rest.check(response, uri);
        Page<T> page = Office365Rest.read(response.getBody(),
                ResolvableType.forClassWithGenerics(Page.class, ResolvableType.forType(entityType)).getType());
        return Objects.isNull(page) ? new Page<>() : page;
    }

    /**
     * A Graph collection page.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Page<T> {
        private List<T> value = new ArrayList<>();
        @JsonProperty("@odata.nextLink")
        private String nextLink;

        public List<T> getValue() {
            return value;
        }

        public void setValue(List<T> value) {
            this.value = value;
        }

        public String getNextLink() {
            return nextLink;
        }

        public void setNextLink(String nextLink) {
            this.nextLink = nextLink;
        }
    }
}
