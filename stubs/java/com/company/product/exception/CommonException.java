// Stand-in for the host's unchecked exception: a message, a kind (ExceptionCode) and the error id reported to the host.
package com.company.product.exception;

import java.util.IllegalFormatException;
import java.util.Objects;

/**
 * Messages take {@code %s}-style or {@code {}} placeholders.
 */
public class CommonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ExceptionCode code;
    private final String id;

    protected CommonException(String message, Throwable cause, ExceptionCode code, String id) {
        super(message, cause);
        this.code = Objects.requireNonNullElse(code, ExceptionCode.COMMON);
        this.id = id;
    }

    public ExceptionCode getCode() {
        return code;
    }

    /**
     * The error id the host reports in the status; null when none was given.
     */
    public String getId() {
        return id;
    }

    public static CommonException build(String format, Object... args) {
        return newBuilder().setMessage(format, args).build();
    }

    /**
     * Wraps the cause, which stays as it is when it is already a CommonException.
     */
    public static CommonException build(Throwable cause) {
        return cause instanceof CommonException ce ? ce
                : newBuilder().setCause(cause).setMessage(String.valueOf(cause)).build();
    }

    /**
     * Wraps the cause under the message; the kind and id of a CommonException cause are kept.
     */
    public static CommonException build(Throwable cause, String format, Object... args) {
        Builder builder = newBuilder().setCause(cause).setMessage(format, args);
        if (cause instanceof CommonException ce) {
            builder.setCode(ce.getCode()).setId(ce.getId());
        }
        return builder.build();
    }

    public static CommonException unsupported() {
        return unsupported(null);
    }

    /**
     * "Unsupported" followed by what is not supported, of kind NOT_SUPPORTED.
     */
    public static CommonException unsupported(Object what) {
        return newBuilder().setCode(ExceptionCode.NOT_SUPPORTED)
                .setMessage(Objects.isNull(what) ? "Unsupported operation" : "Unsupported " + what).build();
    }

    public static CommonException unimplemented() {
        return newBuilder().setCode(ExceptionCode.NOT_IMPLEMENTED).setMessage("Not implemented").build();
    }

    /**
     * Marks a failure the caller deliberately goes on from; it is only printed to standard error.
     */
    public static void ignore(Throwable th) {
        System.err.println("Ignored: " + th);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fills the placeholders: each {@code {}} as {@code %s}, then {@link String#format}; a format
     * that does not fit its arguments is kept with the arguments appended.
     */
    static String format(String format, Object... args) {
        if (Objects.isNull(format) || Objects.isNull(args) || args.length == 0) {
            return format;
        }
        try {
            return String.format(format.replace("{}", "%s"), args);
        } catch (IllegalFormatException ex) {
            return format + " " + java.util.Arrays.toString(args);
        }
    }

    public static final class Builder {
        private String message;
        private Throwable cause;
        private ExceptionCode code = ExceptionCode.COMMON;
        private String id;

        public Builder setMessage(String format, Object... args) {
            this.message = format(format, args);
            return this;
        }

        public Builder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public Builder setCode(ExceptionCode code) {
            this.code = code;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public CommonException build() {
            return new CommonException(Objects.requireNonNullElse(message, Objects.toString(id, code.name())), cause, code, id);
        }
    }
}
