package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.RepairContext;

/**
 * The context of a repair made while a document is opened.
 */
public class RepairState extends RepairContext {
}
