/*
 * Quartz trigger listener, registered as a Spring component, that logs each trigger event with the
 * trigger's string form. It never vetoes a job, so every fired trigger goes on to run its job. It
 * holds no state apart from the logger.
 */
package com.zennerix.spider.prod.listener;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SpiderTriggerListener implements TriggerListener {

    /** 日志 */
    private Logger logger = LoggerFactory.getLogger(SpiderTriggerListener.class);

    @Override
    public String getName() {
        // Quartz tells listeners apart by this name, so the fully qualified class name keeps it
        // distinct from other listener classes.
        return SpiderTriggerListener.class.getName();
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        logger.info("execute triggerFired" + trigger.toString());
    }

    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        logger.info("execute vetoJobExecution" + trigger.toString());
        // Returning false lets the job run; returning true would make Quartz skip the job and call
        // jobExecutionVetoed on the job listeners instead.
        return false;
    }

    @Override
    public void triggerMisfired(Trigger trigger) {
        logger.info("execute triggerMisfired" + trigger.toString());
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context, Trigger.CompletedExecutionInstruction triggerInstructionCode) {
        logger.info("execute triggerComplete" + trigger.toString());
    }
}
