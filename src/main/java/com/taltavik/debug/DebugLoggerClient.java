/*
 * Logger variant holding a socket with a writer and reader; its teardown drops those three
 * references, then runs the DebugLogger teardown under its own guard flag.
 */
package com.taltavik.debug;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;

public class DebugLoggerClient extends DebugLogger
{
    public Socket socket;
    public PrintWriter writer;
    public BufferedReader reader;
    public boolean isClientDeallocating = false;

    @Override
    public void clearSubViews()
    {
        if (isClientDeallocating)
        {
            return;
        }
        isClientDeallocating = true;
        socket = null;
        writer = null;
        reader = null;
        super.clearSubViews();
        isClientDeallocating = false;
    }
}
