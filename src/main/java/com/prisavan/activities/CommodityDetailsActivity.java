/*
 * Adds nothing to BaseActivity; it uses the inherited lifecycle and request helpers.
 */
package com.prisavan.activities;

public class CommodityDetailsActivity extends BaseActivity {
}
