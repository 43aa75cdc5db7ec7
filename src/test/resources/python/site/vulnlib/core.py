import subprocess


def run_command(command):
    return subprocess.call(command, shell=True)


def quote(text):
    return [text]
