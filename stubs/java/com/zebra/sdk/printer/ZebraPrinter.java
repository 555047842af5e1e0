/*
 * Stand-in for Zebra Link-OS SDK's ZebraPrinter (com.zebra.sdk.printer; not served by a
 * registry): a printer reached over a connection. This app only obtains one (to learn that the
 * printer answers) and then writes to the connection itself, so the stand-in has no members.
 */
package com.zebra.sdk.printer;

public interface ZebraPrinter {
}
