from .core import run_command, quote


def helper(command):
    return run_command(command)
