package com.talvatec.app.javaBean;

import java.io.Serializable;

/**
 * Type of Coupons.pmttimebegin. No code reads its value, so it holds none.
 */
public class Pmttimebegin implements Serializable {
}
