// Stand-in for the host's notification service: only the ids of the warnings the module raises.
package com.company.product.api.plugin.factory.services.notification;

public interface NotificationService {

    /**
     * Warning ids: error329 (too many OneNote items to count), error390 (an item could not be
     * recovered).
     */
    enum ID {
        error329,
        error390
    }
}
