package com.tencent.tmassistantbase.c.a;

/** Stand-in for one of the base library's SDK interfaces; no member of it is called. */
public interface d {
}
