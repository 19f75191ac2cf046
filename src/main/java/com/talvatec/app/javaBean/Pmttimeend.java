package com.talvatec.app.javaBean;

import java.io.Serializable;

/**
 * Type of Coupons.pmttimeend. No code reads its value, so it holds none.
 */
public class Pmttimeend implements Serializable {
}
