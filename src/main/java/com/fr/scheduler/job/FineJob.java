package com.fr.scheduler.job;

import org.quartz.Job;

/**
 * The program's Quartz jobs.
 */
public abstract class FineJob implements Job {
}
