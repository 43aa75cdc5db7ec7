from .core import run_command


class Loader:
    def load(self, command):
        return run_command(command)
