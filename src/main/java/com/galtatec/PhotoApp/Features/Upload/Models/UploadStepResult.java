package com.galtatec.PhotoApp.Features.Upload.Models;

/**
 * The result of one upload step, a success or a failure. status holds the step's status code;
 * on a failure failureCause holds the cause.
 */
public class UploadStepResult
{
    public int status;
    public int failureCause;
}
