/*
 * An empty options group that RepairOptions creates once and hands out.
 */
package com.ixleza.pdfdoc.repair;

public class PropertyRepairOptions {
}
