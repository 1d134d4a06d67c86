/*
 * Filters sets of path strings by plain String.startsWith matching, each method returning a new
 * HashSet copied from its input.
 */
package com.dalvotix.client.setting;

import java.util.HashSet;
import java.util.Iterator;

public class PathSetUtils {

	/**
	 * 移除集合中以其它路径开头的子级路径，即保留父级目录。
	 * */
	public static HashSet<String> removeChildPaths(HashSet<String> source) {
		HashSet<String> result = new HashSet<>();
		result.addAll(source);
		// Every pair is compared, so the cost is quadratic; equal strings are skipped so a path
		// never removes itself, e.g. "/a" removes "/a/b".
		Iterator<String> iterator1 = source.iterator();
		while (iterator1.hasNext()) {
			String path = iterator1.next();
			Iterator<String> iterator2 = source.iterator();
			while (iterator2.hasNext()) {
				String p = iterator2.next();
				if (!p.equals(path) && p.startsWith(path)) {
					result.remove(p);
				}
			}
		}
		return result;
	}

	/**
	 * 移除子级目录， 即保留父级目录。
	 * */
	public static HashSet<String> removeDescendantsOf(HashSet<String> target, HashSet<String> source) {
		HashSet<String> result = new HashSet<>();
		result.addAll(target);
		Iterator<String> iterator1 = target.iterator();
		while (iterator1.hasNext()) {
			String path = iterator1.next();
			Iterator<String> iterator2 = source.iterator();
			while (iterator2.hasNext()) {
				String sourcePath = iterator2.next();
				// startsWith is true for equal strings, so source "/a" drops both "/a" and "/a/b"
				// from the target but keeps "/b".
				if (path.startsWith(sourcePath)) {
					result.remove(path);
				}
			}
		}
		return result;
	}

	/**
	 * 移除父级目录，即保留子级目录。
	 * */
	public static HashSet<String> removeAncestorsOf(HashSet<String> target,
			HashSet<String> source) {
		HashSet<String> result = new HashSet<>();
		result.addAll(target);
		Iterator<String> iterator1 = target.iterator();
		while (iterator1.hasNext()) {
			String path = iterator1.next();
			Iterator<String> iterator2 = source.iterator();
			while (iterator2.hasNext()) {
				String sourcePath = iterator2.next();
				// The test is reversed here: target "/a" is dropped if the source holds "/a" or
				// "/a/b".
				if (sourcePath.startsWith(path)) {
					result.remove(path);
				}
			}
		}
		return result;
	}
	
}
