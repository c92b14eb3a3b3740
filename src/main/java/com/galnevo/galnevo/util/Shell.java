/*
 * Runs shell commands in a child "sh" or "su" process and returns its exit code, with its output
 * optionally captured. Every overload funnels into execCommands(String[], boolean, boolean). That
 * method writes each non-null command and a newline to the child's stdin, then "exit\n",
 * optionally reads stdout and then stderr to the end, and waits for the exit code. The finally
 * block closes the streams and destroys the process. isRoot runs "echo root" through su and counts
 * exit code 0 as root access.
 */
package com.galnevo.galnevo.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**********************************************************
 * ClassName:   Shell 
 * Module:    执行shell命令
 **********************************************************/
public class Shell {
	public static final String SU = "su";
	public static final String SH = "sh";
	public static final String EXIT_COMMAND = "exit\n";
	public static final String NEWLINE = "\n";

	/**
	 * 判断设备是否已经ROOT
	 * 
	 * @return 是否ROOT
	 */
	public static boolean isRoot() {
		// If su cannot be started, exec throws, the exit code stays -1 and this returns false; no
		// output is captured.
		return execCommand("echo root", true, false).exitCode == 0;
	}

	/**
	 * 提交shell命令执行，获取执行结果信息
	 * 
	 * @param command
	 *            命令
	 * @param isRoot
	 *            是否应用ROOT权限
	 * @return 执行结果
	 */
	public static CommandResult execCommand(String command, boolean isRoot) {
		// Single-command and two-argument overloads capture output by default.
		return execCommands(new String[] { command }, isRoot, true);
	}

	/**
	 * 提交shell命令执行，获取执行结果信息
	 * 
	 * @param commands
	 *            命令列表
	 * @param isRoot
	 *            是否应用ROOT权限
	 * @return 执行结果
	 */
	public static CommandResult execCommands(List<String> commands, boolean isRoot) {
		// A null list becomes a null array, which the core method answers with exit code -1.
		return execCommands(commands == null ? null : commands
				.toArray(new String[0]), isRoot, true);
	}

	/**
	 * 提交shell命令执行，获取执行结果信息
	 * 
	 * @param commands
	 *            命令数组
	 * @param isRoot
	 *            是否应用ROOT权限
	 * @return 执行结果
	 */
	public static CommandResult execCommands(String[] commands, boolean isRoot) {
		return execCommands(commands, isRoot, true);
	}

	/**
	 * 提交shell命令执行，获取执行结果信息
	 * 
	 * @param command
	 *            命令
	 * @param isRoot
	 *            是否应用ROOT权限
	 * @param isNeedResultMsg
	 *            是否需要结果信息
	 * @return 执行结果
	 */
	public static CommandResult execCommand(String command, boolean isRoot,
			boolean isNeedResultMsg) {
		return execCommands(new String[] { command }, isRoot, isNeedResultMsg);
	}

	/**
	 * 提交shell命令执行，获取执行结果信息
	 * 
	 * @param commands
	 *            命令列表
	 * @param isRoot
	 *            是否应用ROOT权限
	 * @param isNeedResultMsg
	 *            是否需要结果信息
	 * @return 执行结果
	 */
	public static CommandResult execCommands(List<String> commands, boolean isRoot,
			boolean isNeedResultMsg) {
		return execCommands(commands == null ? null : commands
				.toArray(new String[0]), isRoot, isNeedResultMsg);
	}

	/**
	 * 提交shell命令执行，获取执行结果信息，执行后关闭进程与数据流
	 * 
	 * @param commands
	 *            命令数组
	 * @param isRoot
	 *            是否应用ROOT权限
	 * @param isNeedResultMsg
	 *            是否需要结果信息
	 * @return 执行结果
	 */
	public static CommandResult execCommands(String[] commands, boolean isRoot,
			boolean isNeedResultMsg) {
		// No process is started: the result is exit code -1 with null output and error.
		if (commands == null || commands.length == 0) {
			return new CommandResult(-1, null, null);
		}
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;
		DataOutputStream os = null;
		// Stays -1 as the exit code when exec, writing, reading or waiting throws.
		int result = -1;
		try {
			process = Runtime.getRuntime().exec(isRoot ? SU : SH);
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				if (command == null)
					continue;
				// getBytes uses the platform default charset.
				os.write(command.getBytes());
				os.writeBytes(NEWLINE);
				os.flush();
			}
			// The exit command makes the shell end after the commands, so the reads below reach
			// end-of-stream and the wait can return.
			os.writeBytes(EXIT_COMMAND);
			os.flush();
			if (isNeedResultMsg) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				successResult = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				errorResult = new BufferedReader(new InputStreamReader(
						process.getErrorStream()));
				String s;
				// Lines are joined with no separator: output "a\nb" is captured as "ab". Stdout is
				// read to the end before stderr.
				while ((s = successResult.readLine()) != null) {
					successMsg.append(s);
				}
				while ((s = errorResult.readLine()) != null) {
					errorMsg.append(s);
				}
			}
			// Waited for once the output is read, so a child with much output can still exit.
			result = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				// Destroyed even after a normal exit, so no child process outlives the call.
				process.destroy();
			}
		}
		// Output and error are null when capture was off, and empty strings when capture was on
		// but nothing was printed.
		return new CommandResult(result, successMsg == null ? null
				: successMsg.toString(), errorMsg == null ? null : errorMsg
				.toString());
	}

	/**
	 * 返回的命令结果
	 */
	public static class CommandResult {
		public int exitCode;
		public String output;
		public String error;

		/**
		 * Leaves output and error null.
		 */
		public CommandResult(int exitCode) {
			this.exitCode = exitCode;
		}

		public CommandResult(int exitCode, String _output, String _error) {
			this.exitCode = exitCode;
			this.output = _output;
			this.error = _error;
		}
	}
}
