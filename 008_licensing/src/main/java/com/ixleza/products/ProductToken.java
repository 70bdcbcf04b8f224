package com.ixleza.products;

/**
 * Key under which a caller keeps its product metadata.
 */
@AtalaInternal
public final class ProductToken {
}
