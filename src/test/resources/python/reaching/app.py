import vulnlib


class Job:
    def __init__(self, command):
        self.command = command

    def start(self):
        return vulnlib.helper(self.command)


def main():
    Job("ls").start()
