from .loader import Loader


def run(command):
    return Loader().load(command)
