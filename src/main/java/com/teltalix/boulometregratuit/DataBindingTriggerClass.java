package com.teltalix.boulometregratuit;

/**
 * Dummy class for databinding creation
 */
public class DataBindingTriggerClass {}
