"""Paths shared by the tools of build/tools: the project's root and the compile class path (the
Maven dependencies and the classes.jar of each AAR that the build took out of it)."""
import glob, os, subprocess

ROOT = os.environ.get('REPO') or os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))


def classpath():
    f = os.path.join(ROOT, 'target/classpath.txt')
    if not os.path.exists(f):
        subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + f], cwd=ROOT,
                       check=True, stdout=subprocess.DEVNULL)
    jars = sorted(glob.glob(os.path.join(ROOT, 'target/aars/*/classes.jar')) +
                  glob.glob(os.path.join(ROOT, 'target/aars/*/libs/*.jar')))
    return ':'.join([open(f).read().strip()] + jars)
