/*
 * Integer ids for data-binding variables; _all means every property changed.
 */
package com.teltalix.boulometregratuit;

public class BR {
  public static final int _all = 0;
  public static final int viewModel = 1;
   
}
