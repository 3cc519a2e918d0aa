// Stand-in for the host's request body formats: OBJECT is sent as JSON.
package com.company.core.data;

public enum BodyFormat {
    OBJECT
}
