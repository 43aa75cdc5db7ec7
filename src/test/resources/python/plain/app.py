from vulnlib.loader import Loader


class Plain:
    def run(self, command):
        return Loader().load(command)


def main():
    Plain().run("ls")
