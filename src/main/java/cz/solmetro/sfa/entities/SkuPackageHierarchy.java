/*
 * Links a SKU's packages into a tree from smallest to largest and answers unit-count questions by
 * walking down from a package. A package whose sub-unit uid is null is a bottom level, and a
 * package whose sub-unit equals another package's unit sits directly above it. The constructor
 * registers every package in _map, and createNodes then recursively attaches parents, starting
 * from the bottom packages. Each Node links to the node below it. A package reachable along
 * several paths gets one node per path, and queries always use the first node recorded.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.collections.SetUtils;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SkuPackageHierarchy {

	/**
	 * Loads the SKU's active packages through the DAO filter. A null SKU only logs a warning and
	 * returns an empty hierarchy, on which getSubPackage returns null and both counts return zero.
	 */
	public static SkuPackageHierarchy createFor(Sku sku) {
		if (sku == null) {
			LogMessage.logWarning("SkuPackageHierarchy.createFor failed, sku is null");
			return new SkuPackageHierarchy(new ArrayList<SkuPackage>());
		}

		SkuPackageFilter filter = new SkuPackageFilter();
		filter.state = EntityState.Active;
		filter.skuUid = sku.getId();

		List<SkuPackage> skuPackages = SfaApp.getInstance().getDao(SkuPackage.class).getByFilter(filter);

		return new SkuPackageHierarchy(skuPackages);
	}

	/**
	 * Depth cap for createNodes. It stops endless recursion when units refer back in a loop, and
	 * it also truncates chains deeper than twenty levels.
	 */
	private static final int MAX_LEVEL = 20;

	/**
	 * Bottom-level nodes; every other node hangs below one of them through parents lists.
	 */
	private final List<Node> _hierarchy = new ArrayList<Node>();
	/**
	 * Every input package is a key, even a package never reached from a bottom level, which keeps
	 * an empty list. Packages that are equal under equals and hashCode share one entry.
	 */
	private final Map<SkuPackage, List<Node>> _map = new HashMap<SkuPackage, List<Node>>();

	/**
	 * Current recursion depth of createNodes, compared against MAX_LEVEL.
	 */
	private int _level;

	public SkuPackageHierarchy(List<SkuPackage> skuPackages) {
		for (SkuPackage skuPackage : skuPackages) {
			_map.put(skuPackage, new ArrayList<Node>());
		}

		// The null sub node marks these packages as the bottom of every chain.
		createNodes(_hierarchy, SetUtils.where(_map.keySet(), new SubUnitIsNullQuery()), null);
	}

	/**
	 * Returns the package one level below, or null for a bottom package or for a package not in
	 * the hierarchy.
	 */
	public SkuPackage getSubPackage(SkuPackage skuPackage) {
		Node node = findFirstNode(skuPackage);

		return (node != null && node.getSubSkuPackageNode() != null) ?
			node.getSubSkuPackageNode().getSkuPackage() :
			null;
	}

	/**
	 * Multiplies sub-unit counts while walking down from the package, stopping at the first node
	 * whose unit is the requested unit. Example: a carton holds 6 packs and a pack holds 4 pieces.
	 * Asking for the carton in pieces gives 6 x 4 = 24, in packs gives 6, in cartons gives 1, and
	 * in a unit not on the path gives zero.
	 */
	public SfaDecimal getCountOf(SkuPackage skuPackage, SkuPackageUnit unit) {
		Node node = findFirstNode(skuPackage);

		SfaDecimal count = SfaDecimal.ONE;

		// The loop also stops at the bottom node, so the final check decides between the product
		// and zero.
		while (node != null && node.getSkuPackage().getSubUnit() != null) {
			UUID packageUnitId = node.getSkuPackage().getUnitUid();

			if (packageUnitId.equals(unit.getId())) {
				break;
			}

			count = count.multiply(node.getSkuPackage().getSubUnitCount());
			node = node.getSubSkuPackageNode();
		}

		return (node == null || !node.getSkuPackage().getUnitUid().equals(unit.getId())) ? SfaDecimal.ZERO : count;
	}

	/**
	 * Product of all sub-unit counts from the package down to the bottom, so the carton example
	 * gives 24. A missing count stops the walk and returns the product so far, and an unknown
	 * package gives zero.
	 */
	public SfaDecimal getMinUnitCountOf(SkuPackage skuPackage) {
		Node node = findFirstNode(skuPackage);

		SfaDecimal count = SfaDecimal.ONE;

		while (node != null && node.getSkuPackage().getSubUnit() != null && node.getSkuPackage().getSubUnitCount() != null) {
			count = count.multiply(node.getSkuPackage().getSubUnitCount());
			node = node.getSubSkuPackageNode();
		}

		return node == null ? SfaDecimal.ZERO : count;
	}

	/**
	 * Depth-first build. For each package it adds a node to the given list and records the node in
	 * _map. It then finds the packages whose sub-unit equals this package's unit and recurses with
	 * them, using the new node's parents list as the target and the node itself as their sub node.
	 */
	private void createNodes(List<Node> hierarchy, List<SkuPackage> skuPackages, Node subNode) {
		_level++;

		// Beyond the cap nothing is added, so deeper levels are absent from the tree.
		if (_level > MAX_LEVEL) {
			return;
		}

		for (SkuPackage skuPackage : skuPackages) {
			Node node = new Node(skuPackage, subNode);

			hierarchy.add(node);
			// The lookup cannot miss, because every package passed here was taken from _map's key
			// set.
			_map.get(skuPackage).add(node);

			List<SkuPackage> subSkuPackages = SetUtils.where(_map.keySet(), new SubUnitEqualQuery(skuPackage.getUnitUid()));

			createNodes(node.getParents(), subSkuPackages, node);
		}

		_level--;
	}

	/**
	 * Null for a package absent from the input or never reached; otherwise the node from the first
	 * path found from a bottom level.
	 */
	private Node findFirstNode(SkuPackage skuPackage) {
		List<Node> nodes = _map.get(skuPackage);

		if (nodes != null && nodes.size() > 0) {
			return nodes.get(0);
		}

		return null;
	}

	/**
	 * One position of a package in the tree, holding the node below it and the nodes of the
	 * packages built on top of it.
	 */
	private static class Node {

		private final SkuPackage _skuPackage;
		private final Node _subSkuPackageNode;
		private final List<Node> _parents;

		public Node(SkuPackage skuPackage, Node subSkuPackageNode) {
			_skuPackage = skuPackage;
			_subSkuPackageNode = subSkuPackageNode;
			_parents = new ArrayList<Node>();
		}

		public SkuPackage getSkuPackage() {
			return _skuPackage;
		}

		public Node getSubSkuPackageNode() {
			return _subSkuPackageNode;
		}

		public List<Node> getParents() {
			return _parents;
		}
	}

	private static class SubUnitIsNullQuery implements CollectionQuery<SkuPackage, Boolean> {

		@Override
		public Boolean apply(SkuPackage sp) {
			return sp.getSubUnitUid() == null;
		}
	}

	/**
	 * Selects packages stacked directly on the given unit; a package with a null sub-unit never
	 * matches.
	 */
	private static class SubUnitEqualQuery implements CollectionQuery<SkuPackage, Boolean> {

		private final UUID _unitId;

		public SubUnitEqualQuery(UUID unitId) {
			_unitId = unitId;
		}

		@Override
		public Boolean apply(SkuPackage sp) {
			return sp.getSubUnitUid() != null && sp.getSubUnitUid().equals(_unitId);
		}
	}
}
