package com.valvirex.android.autotest.args;

/**
 * The arguments of one auto-test command, handed to its CmdHandler.
 */
public class TestCommand {
}
