/*
 * Exposes one constant naming AppBrand.VSS_Base as the default product.
 */
package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.common.AppBrand;

public class Defaults {
    public static final AppBrand defaultProduct = AppBrand.VSS_Base;
}
