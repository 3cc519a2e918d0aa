// Stand-in for the sibling Outlook module's Graph attachment (file, item or reference attachment, told apart by its "@odata.type").
package com.company.office365.outlook.gate.model.item;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;
import java.util.Objects;

import org.springframework.http.MediaType;

/**
 * {@code contentBytes} is the Base64 text of a file attachment; {@code item} is the attached item
 * of an item attachment.
 */
public class Attachment<T> extends BaseResponse {

    private static final long serialVersionUID = -5817436325830145563L;

    private String name;
    private String contentType;
    private Long size;
    @JsonProperty("isInline")
    private boolean inline;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private Timestamp lastModifiedDateTime;
    private String contentId;
    private String contentBytes;
    private T item;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The content type parsed, or null when absent or not a media type.
     */
    @JsonIgnore
    public MediaType getMediaType() {
        try {
            return Objects.isNull(contentType) ? null : MediaType.parseMediaType(contentType);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @JsonIgnore
    public void setMediaType(MediaType mediaType) {
        this.contentType = Objects.toString(mediaType, null);
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public boolean isInline() {
        return inline;
    }

    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public Timestamp getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Timestamp lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(String contentBytes) {
        this.contentBytes = contentBytes;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
