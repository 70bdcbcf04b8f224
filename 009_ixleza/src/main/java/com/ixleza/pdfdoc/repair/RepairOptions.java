package com.ixleza.pdfdoc.repair;

/**
 * Which problems of a damaged document are repaired while it is read.
 */
public class RepairOptions {
}
