package com.ibm.assetlocator.util;

/**
 * What Util.runProcess collects from a process: its exit code, standard output and standard error.
 */
public class ProcessRunResult {

	int exitCode;
	StringBuffer inputMessages = new StringBuffer();
	StringBuffer errorMessages = new StringBuffer();

	public int getExitCode() {
		return exitCode;
	}

	public String getInputMessages() {
		return inputMessages.toString();
	}

	public String getErrorMessages() {
		return errorMessages.toString();
	}

	/** Takes the exit code, standard output and standard error of another run. */
	public void set(ProcessRunResult run) {
		exitCode = run.exitCode;
		inputMessages = run.inputMessages;
		errorMessages = run.errorMessages;
	}
}
