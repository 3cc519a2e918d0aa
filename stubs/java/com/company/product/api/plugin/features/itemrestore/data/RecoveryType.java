// Stand-in for the host's item-restore kinds, named as the request carries them.
package com.company.product.api.plugin.features.itemrestore.data;

public enum RecoveryType {
    ORIGINAL,
    CUSTOM,
    EXPORT
}
