from settings import load

load("ls")
