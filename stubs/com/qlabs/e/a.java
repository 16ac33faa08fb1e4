/* Stand-in for a Gimbal SDK core part, not the real library. */
package com.qlabs.e;

public class a {
}
