/*
 * Runnable that downloads its part field; an exception escaping download() marks that part failed.
 */
package com.taltavik.platform;

class FileDownloader$1 implements Runnable
{

    public DownloadPart part;
    public void run()
    {
        try
        {
            part.download();

        } catch (Exception e)
        {
            e.printStackTrace();
            part.status = DownloadPart.STATUS_FAILURE ;
        }

    }






}
