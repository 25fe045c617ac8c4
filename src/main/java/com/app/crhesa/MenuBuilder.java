/*
 * Declares an empty interface with no methods.
 */
package com.app.crhesa;

public interface MenuBuilder {}
