// Stand-in for the host's item-restore overwrite choices, named as the request carries them.
package com.company.product.api.plugin.features.itemrestore.data;

public enum OverwriteBehaviour {
    SKIP,
    RENAME,
    OVERWRITE
}
