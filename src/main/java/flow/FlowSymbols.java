/*
 * Three shared f0_2 instances, created once and labelled NULL, UNINITIALIZED and DONE.
 */
package flow;

import cg.f0_2;

public final class FlowSymbols
{
    public static final f0_2 NULL = new f0_2("NULL");
    public static final f0_2 UNINITIALIZED = new f0_2("UNINITIALIZED");
    public static final f0_2 DONE = new f0_2("DONE");
}
