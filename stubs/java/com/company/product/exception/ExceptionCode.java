// Stand-in for the host's exception kinds.
package com.company.product.exception;

/**
 * What kind of failure a {@link CommonException} reports.
 */
public enum ExceptionCode {
    COMMON,
    CONVERT,
    FORBIDDEN,
    RESOURCE_NOT_FOUND,
    NOT_SUPPORTED,
    NOT_IMPLEMENTED
}
